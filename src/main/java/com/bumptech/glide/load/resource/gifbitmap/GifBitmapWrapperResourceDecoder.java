package com.bumptech.glide.load.resource.gifbitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an ImageVideoWrapper source into a GifBitmapWrapper that holds either a GIF resource or a
 * bitmap resource, and returns null when neither decoder yields anything.
 */
public class GifBitmapWrapperResourceDecoder implements com.bumptech.glide.load.ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> {
   private static final ImageTypeParser a_3 = new ImageTypeParser();
   private static final BufferedStreamFactory b = new BufferedStreamFactory();
   private final com.bumptech.glide.load.ResourceDecoder<ImageVideoWrapper, Bitmap> c;
   private final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool e;
   private String h;
   private final com.bumptech.glide.load.ResourceDecoder<InputStream, com.bumptech.glide.load.resource.gif.GifDrawable> d;
   private final ImageTypeParser f;
   private final BufferedStreamFactory g;

   public GifBitmapWrapperResourceDecoder(com.bumptech.glide.load.ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder, com.bumptech.glide.load.ResourceDecoder<InputStream, com.bumptech.glide.load.resource.gif.GifDrawable> gifDecoder, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {
      this(bitmapDecoder, gifDecoder, bitmapPool, a_3, b);
   }

   GifBitmapWrapperResourceDecoder(com.bumptech.glide.load.ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder, com.bumptech.glide.load.ResourceDecoder<InputStream, com.bumptech.glide.load.resource.gif.GifDrawable> gifDecoder, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool, ImageTypeParser headerParser, BufferedStreamFactory streamOpener) {
      this.c = bitmapDecoder;
      this.d = gifDecoder;
      this.e = bitmapPool;
      this.f = headerParser;
      this.g = streamOpener;
   }

   @Override
   public Resource<GifBitmapWrapper> decode(ImageVideoWrapper source, int width, int height) throws IOException {
      com.bumptech.glide.util.ByteArrayPool bufferPool = com.bumptech.glide.util.ByteArrayPool.get();
      byte[] buffer = bufferPool.getBytes();

      GifBitmapWrapper result;
      try {
         result = this.decode(source, width, height, buffer);
      } finally {
         // The buffer goes back to the pool even when decoding throws.
         bufferPool.releaseBytes(buffer);
      }

      return result != null ? new GifBitmapWrapperResource(result) : null;
   }

   private GifBitmapWrapper decode(ImageVideoWrapper source, int width, int height, byte[] buffer) throws IOException {
      // Only a source with a non-null getStream() is sniffed for GIF. Any other source goes
      // straight to the bitmap decoder.
      return (source.getStream() != null?this.decodeStream(source, width, height, buffer):this.decodeBitmapWrapper(source, width, height));
   }

   private GifBitmapWrapper decodeStream(ImageVideoWrapper source, int width, int height, byte[] bytes) throws IOException {
      InputStream bis = this.g.build(source.getStream(), bytes);
      // The header parser must read no more than 2048 bytes, or reset below may fail. After reset,
      // both decoders see the stream from its start.
      bis.mark(2048);
      ImageHeaderParser.ImageType imageType = this.f.parse(bis);
      bis.reset();
      GifBitmapWrapper result = null;
      if(imageType == ImageHeaderParser.ImageType.GIF) {
         result = this.decodeGifWrapper(bis, width, height);
      }

      // Also reached when the header says GIF but the GIF decoder returns null.
      if(result == null) {
         ImageVideoWrapper bitmapWrapper = new ImageVideoWrapper(bis, source.getFileDescriptor());
         result = this.decodeBitmapWrapper(bitmapWrapper, width, height);
      }

      return result;
   }

   private GifBitmapWrapper decodeGifWrapper(InputStream is, int width, int height) throws IOException {
      Resource<com.bumptech.glide.load.resource.gif.GifDrawable> resource = this.d.decode(is, width, height);
      GifBitmapWrapper result = null;
      if(resource != null) {
         com.bumptech.glide.load.resource.gif.GifDrawable drawable = resource.get();
         // The GIF resource is kept only when getFrameCount() exceeds 1. Otherwise getFirstFrame()
         // of the drawable is rewrapped as a pooled bitmap resource.
         if(drawable.getFrameCount() > 1) {
            result = new GifBitmapWrapper(null, resource);
         } else {
            com.bumptech.glide.load.resource.bitmap.BitmapResource bitmapRes = new com.bumptech.glide.load.resource.bitmap.BitmapResource(drawable.getFirstFrame(), this.e);
            result = new GifBitmapWrapper(bitmapRes, null);
         }
      }

      return result;
   }

   private GifBitmapWrapper decodeBitmapWrapper(ImageVideoWrapper bitmapWrapper, int width, int height) throws IOException {
      Resource<Bitmap> bitmapResource = this.c.decode(bitmapWrapper, width, height);
      return bitmapResource != null?new GifBitmapWrapper(bitmapResource, null):null;
   }

   @Override
   public String getId() {
      // Built once from both decoders' ids and cached.
      if(this.h == null) {
         this.h = this.d.getId() + this.c.getId();
      }

      return this.h;
   }
}
