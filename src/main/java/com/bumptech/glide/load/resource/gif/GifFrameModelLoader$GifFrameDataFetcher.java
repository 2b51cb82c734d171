/*
 * Serves a fixed GifDecoder as the loaded data: loadData returns the decoder given to the
 * constructor whatever the priority, and getId is the decoder's current frame index, so the id
 * follows the frame the decoder is on.
 */
package com.bumptech.glide.load.resource.gif;

import com.bumptech.glide.Priority;

class GifFrameModelLoader$GifFrameDataFetcher implements com.bumptech.glide.load.data.DataFetcher {
   private final com.bumptech.glide.gifdecoder.GifDecoder decoder;


   public GifFrameModelLoader$GifFrameDataFetcher(com.bumptech.glide.gifdecoder.GifDecoder data) {
      this.decoder = data;
   }

   public com.bumptech.glide.gifdecoder.GifDecoder loadData(Priority priority) {
      return this.decoder;
   }

   /**
    * Nothing to release here, since loadData only hands back the stored decoder.
    */
   @Override
   public void cleanup() {
   }

   @Override
   public void cancel() {
   }

   @Override
   public String getId() {
      return String.valueOf(this.decoder.getCurrentFrameIndex());
   }
}
