/**
 * Supplies an array of CarProfile items and a way to release them.
 */
public interface ItemHolder {
   CarProfile[] getItems();

   void release();
}
