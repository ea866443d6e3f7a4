/*
 * Generic list adapter: onCreateViewHolder inflates the one layout and builds the holder by
 * reflection, onBindViewHolder hands the item at that position and its holder to the caller's
 * AdapterInterface, and getItemCount reads the list's size on every call. The list is kept by
 * reference, so changes to it show after the usual notify calls.
 */
package com.dorrobex.taskty.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list: each row is inflated from one layout and wrapped in a holder
 * built through the holder class's (View) constructor, and the caller's binder fills it.
 */
public class RecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The caller's binder, which sets the holder's views from one item each time a row is bound.
     */
    public interface AdapterInterface<T, VH> {
        void fillData(T item, VH holder);
    }

    private final List<T> data;
    private final int layoutId;
    private final Class<VH> holderClass;
    private final AdapterInterface<T, VH> binder;

    public RecyclerAdapter(List<T> data, @LayoutRes int layoutId, Class<VH> holderClass, AdapterInterface<T, VH> binder) {
        this.data = data;
        this.layoutId = layoutId;
        this.holderClass = holderClass;
        this.binder = binder;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        try {
            // Needs a public constructor taking exactly one View; a non-static nested holder class
            // fails here, since its constructor also takes the enclosing instance.
            return holderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(holderClass + " needs a public (View) constructor", e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        binder.fillData(data.get(position), holder);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
