package com.bumptech.glide.load.resource.c;

import com.bumptech.glide.h_2;

/**
 * Returns the instance given at construction for any priority; cleanup and cancel have nothing to
 * do.
 */
class n implements com.bumptech.glide.load.a.c {
   private final com.bumptech.glide.b.a a;


   public n(com.bumptech.glide.b.a data) {
      this.a = data;
   }

   public com.bumptech.glide.b.a b(h_2 priority) {
      return this.a;
   }

   @Override
   public void a() {
   }

   @Override
   public void cancel() {
   }

   @Override
   public String b() {
      return String.valueOf(this.a.d());
   }

   @Override
   public Object a(h_2 priority) {
      return this.b(priority);
   }
}
