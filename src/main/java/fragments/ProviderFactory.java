/*
 * Holds a kind number and, whatever that number is, creates a fresh MapViewModel on each create
 * call.
 */
package fragments;

import androidx.lifecycle.ViewModel;

import viewmodel.MapViewModel;

/**
 * Kind 1 creates MapViewModel.
 */
public final class ProviderFactory {
    public final int kind;

    public ProviderFactory(int kind) {
        this.kind = kind;
    }

    public ViewModel create() {
        return new MapViewModel();
    }
}
