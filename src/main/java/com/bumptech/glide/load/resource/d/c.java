package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.y;
import com.bumptech.glide.load.c.j;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a j source into an a that holds either a GIF resource or a bitmap resource, and returns
 * null when neither decoder yields anything.
 */
public class c implements com.bumptech.glide.load.e<j, a> {
   private static final e a_3 = new e();
   private static final d b = new d();
   private final com.bumptech.glide.load.e<j, Bitmap> c;
   private final com.bumptech.glide.load.b.a.e e;
   private String h;
   private final com.bumptech.glide.load.e<InputStream, com.bumptech.glide.load.resource.c.b> d;
   private final e f;
   private final d g;

   public c(com.bumptech.glide.load.e<j, Bitmap> bitmapDecoder, com.bumptech.glide.load.e<InputStream, com.bumptech.glide.load.resource.c.b> gifDecoder, com.bumptech.glide.load.b.a.e bitmapPool) {
      this(bitmapDecoder, gifDecoder, bitmapPool, a_3, b);
   }

   c(com.bumptech.glide.load.e<j, Bitmap> bitmapDecoder, com.bumptech.glide.load.e<InputStream, com.bumptech.glide.load.resource.c.b> gifDecoder, com.bumptech.glide.load.b.a.e bitmapPool, e headerParser, d streamOpener) {
      this.c = bitmapDecoder;
      this.d = gifDecoder;
      this.e = bitmapPool;
      this.f = headerParser;
      this.g = streamOpener;
   }

   @Override
   public y<a> a(j source, int width, int height) throws IOException {
      com.bumptech.glide.h.a bufferPool = com.bumptech.glide.h.a.a();
      byte[] buffer = bufferPool.b();

      a result;
      try {
         result = this.a(source, width, height, buffer);
      } finally {
         // The buffer goes back to the pool even when decoding throws.
         bufferPool.a(buffer);
      }

      return result != null ? new b(result) : null;
   }

   private a a(j source, int width, int height, byte[] buffer) throws IOException {
      // Only a source with a non-null a() is sniffed for GIF. Any other source goes straight to
      // the bitmap decoder.
      return (source.a() != null?this.b(source, width, height, buffer):this.b(source, width, height));
   }

   private a b(j source, int width, int height, byte[] bytes) throws IOException {
      InputStream bis = this.g.a(source.a(), bytes);
      // The header parser must read no more than 2048 bytes, or reset below may fail. After reset,
      // both decoders see the stream from its start.
      bis.mark(2048);
      ImageHeaderParser.ImageType imageType = this.f.a(bis);
      bis.reset();
      a result = null;
      if(imageType == ImageHeaderParser.ImageType.GIF) {
         result = this.a(bis, width, height);
      }

      // Also reached when the header says GIF but the GIF decoder returns null.
      if(result == null) {
         j bitmapWrapper = new j(bis, source.b());
         result = this.b(bitmapWrapper, width, height);
      }

      return result;
   }

   private a a(InputStream is, int width, int height) throws IOException {
      y<com.bumptech.glide.load.resource.c.b> resource = this.d.a(is, width, height);
      a result = null;
      if(resource != null) {
         com.bumptech.glide.load.resource.c.b drawable = resource.b();
         // The GIF resource is kept only when e() exceeds 1. Otherwise b() of the drawable is
         // rewrapped as a pooled bitmap resource.
         if(drawable.e() > 1) {
            result = new a(null, resource);
         } else {
            com.bumptech.glide.load.resource.bitmap.c bitmapRes = new com.bumptech.glide.load.resource.bitmap.c(drawable.b(), this.e);
            result = new a(bitmapRes, null);
         }
      }

      return result;
   }

   private a b(j bitmapWrapper, int width, int height) throws IOException {
      y<Bitmap> bitmapResource = this.c.a(bitmapWrapper, width, height);
      return bitmapResource != null?new a(bitmapResource, null):null;
   }

   @Override
   public String a() {
      // Built once from both decoders' ids and cached.
      if(this.h == null) {
         this.h = this.d.a() + this.c.a();
      }

      return this.h;
   }
}
