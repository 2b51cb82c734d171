/*
 * Picks between an animated GIF and a still bitmap for one source. The public decode borrows a
 * byte buffer from the shared ByteArrayPool, builds a buffered stream on it with the stream
 * factory, and sniffs the header with the type parser. A GIF header sends the rewound stream to
 * the GIF decoder first. When that gives nothing, the same stream goes to the bitmap decoder. The
 * buffer goes back to the pool in every case, even when a decoder throws.
 */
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
   /**
    * Shared by every instance made with the public constructor.
    */
   private static final ImageTypeParser DEFAULT_PARSER = new ImageTypeParser();
   private static final BufferedStreamFactory DEFAULT_STREAM_FACTORY = new BufferedStreamFactory();
   private final com.bumptech.glide.load.ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder;
   private final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;
   /**
    * Built on the first getId call, then reused.
    */
   private String id;
   private final com.bumptech.glide.load.ResourceDecoder<InputStream, com.bumptech.glide.load.resource.gif.GifDrawable> gifDecoder;
   private final ImageTypeParser parser;
   private final BufferedStreamFactory streamFactory;

   public GifBitmapWrapperResourceDecoder(com.bumptech.glide.load.ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder, com.bumptech.glide.load.ResourceDecoder<InputStream, com.bumptech.glide.load.resource.gif.GifDrawable> gifDecoder, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {
      this(bitmapDecoder, gifDecoder, bitmapPool, DEFAULT_PARSER, DEFAULT_STREAM_FACTORY);
   }

   /**
    * Takes the header parser and stream factory instead of the shared defaults.
    */
   GifBitmapWrapperResourceDecoder(com.bumptech.glide.load.ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder, com.bumptech.glide.load.ResourceDecoder<InputStream, com.bumptech.glide.load.resource.gif.GifDrawable> gifDecoder, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool, ImageTypeParser headerParser, BufferedStreamFactory streamOpener) {
      this.bitmapDecoder = bitmapDecoder;
      this.gifDecoder = gifDecoder;
      this.bitmapPool = bitmapPool;
      this.parser = headerParser;
      this.streamFactory = streamOpener;
   }

   @Override
   public Resource<GifBitmapWrapper> decode(ImageVideoWrapper source, int width, int height) throws IOException {
      com.bumptech.glide.util.ByteArrayPool bufferPool = com.bumptech.glide.util.ByteArrayPool.get();
      // The borrowed buffer backs the buffered stream during the whole decode.
      byte[] buffer = bufferPool.getBytes();

      GifBitmapWrapper result;
      try {
         result = this.decode(source, width, height, buffer);
      } finally {
         // Returns the buffer even on an IOException, so the pool never loses it.
         bufferPool.releaseBytes(buffer);
      }

      // A null wrapper becomes a null resource, never a resource holding nothing.
      return result != null ? new GifBitmapWrapperResource(result) : null;
   }

   private GifBitmapWrapper decode(ImageVideoWrapper source, int width, int height, byte[] buffer) throws IOException {
      // Only a source with a non-null getStream() is sniffed for GIF. Any other source goes
      // straight to the bitmap decoder.
      return (source.getStream() != null?this.decodeStream(source, width, height, buffer):this.decodeBitmapWrapper(source, width, height));
   }

   private GifBitmapWrapper decodeStream(ImageVideoWrapper source, int width, int height, byte[] bytes) throws IOException {
      InputStream bis = this.streamFactory.build(source.getStream(), bytes);
      // The mark lets reset rewind to the first byte after the header is sniffed, so the chosen
      // decoder sees the whole image; the parse must read no more than 2048 bytes for that rewind
      // to hold.
      bis.mark(2048);
      ImageHeaderParser.ImageType imageType = this.parser.parse(bis);
      bis.reset();
      GifBitmapWrapper result = null;
      if(imageType == ImageHeaderParser.ImageType.GIF) {
         result = this.decodeGifWrapper(bis, width, height);
      }

      // Reached for a non-GIF header, or for a GIF the GIF decoder turned into null.
      if(result == null) {
         // Keeps the source's file descriptor but swaps in the buffered stream.
         ImageVideoWrapper bitmapWrapper = new ImageVideoWrapper(bis, source.getFileDescriptor());
         result = this.decodeBitmapWrapper(bitmapWrapper, width, height);
      }

      return result;
   }

   private GifBitmapWrapper decodeGifWrapper(InputStream is, int width, int height) throws IOException {
      Resource<com.bumptech.glide.load.resource.gif.GifDrawable> resource = this.gifDecoder.decode(is, width, height);
      GifBitmapWrapper result = null;
      if(resource != null) {
         com.bumptech.glide.load.resource.gif.GifDrawable drawable = resource.get();
         // The GIF resource is kept only when getFrameCount() exceeds 1. Otherwise getFirstFrame()
         // of the drawable is rewrapped as a pooled bitmap resource.
         if(drawable.getFrameCount() > 1) {
            result = new GifBitmapWrapper(null, resource);
         } else {
            // A one-frame GIF ends up as a plain bitmap whose resource uses the bitmap pool.
            com.bumptech.glide.load.resource.bitmap.BitmapResource bitmapRes = new com.bumptech.glide.load.resource.bitmap.BitmapResource(drawable.getFirstFrame(), this.bitmapPool);
            result = new GifBitmapWrapper(bitmapRes, null);
         }
      }

      return result;
   }

   private GifBitmapWrapper decodeBitmapWrapper(ImageVideoWrapper bitmapWrapper, int width, int height) throws IOException {
      Resource<Bitmap> bitmapResource = this.bitmapDecoder.decode(bitmapWrapper, width, height);
      return bitmapResource != null?new GifBitmapWrapper(bitmapResource, null):null;
   }

   @Override
   public String getId() {
      if(this.id == null) {
         // Ids "a" and "b" give "ab"; the GIF decoder's id always comes first.
         this.id = this.gifDecoder.getId() + this.bitmapDecoder.getId();
      }

      return this.id;
   }
}
