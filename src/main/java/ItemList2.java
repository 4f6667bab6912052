/**
 * Holds nine profile objects built with the instance and returns that same array each call.
 * release calls release on each non-null entry, clears every slot, then nulls the array, so
 * getItems returns null afterward.
 */
public final class ItemList2 implements ItemHolder {
   public CarProfile[] items = new CarProfile[]{new FirstProfile(), new SecondProfile(), new ThirdProfile(), new RiderSettings(), new FifthProfile(), new ModelData(), new BipedRigProfile(), new EighthProfile(), new NinthProfile()};

   public final CarProfile[] getItems() {
      return this.items;
   }

   public final void release() {
      if(this.items != null) {
         for(int i = 0; i < this.items.length; ++i) {
            if(this.items[i] != null) {
               this.items[i].release();
            }

            this.items[i] = null;
         }
      }

      this.items = null;
   }
}
