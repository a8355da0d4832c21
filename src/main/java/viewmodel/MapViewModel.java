/*
 * Holds a ValueStore tied to the ViewModel's lifetime and a static ProviderFactory made with
 * argument 1; onCleared works on that store when the ViewModel is cleared.
 */
package viewmodel;

import fragments.ProviderFactory;

import androidx.lifecycle.ViewModel;

import store.ValueStore;

public class MapViewModel extends ViewModel {
   public static final ProviderFactory DEFAULT_SPEC = new ProviderFactory(1);
   public final ValueStore values = new ValueStore();

   @Override
   public final void onCleared() {
      ValueStore store = this.values;
      int size = store.size;
      int index = 0;
      int count;
      Object[] slots;
      if (size > 0) {
         slots = store.slots;
         slots[0].getClass();
         throw new ClassCastException();
      } else {
         slots = store.slots;

         // In this branch size is zero or less, so the loop sets no slots and only size is reset
         // to 0.
         for(count = store.size; index < count; ++index) {
            slots[index] = null;
         }

         store.size = 0;
      }
   }
}
