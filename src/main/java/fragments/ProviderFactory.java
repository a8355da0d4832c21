package fragments;

import androidx.lifecycle.S_2;

import viewmodel.MapViewModel;

/**
 * Kind 1 creates MapViewModel.
 */
public final class ProviderFactory {
    public final int kind;

    public ProviderFactory(int kind) {
        this.kind = kind;
    }

    public S_2 create() {
        return new MapViewModel();
    }
}
