// Stand-in for Minecraft's NonNullList (host stub for building and testing the mod; not the real library).
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Growable list (create) or fixed-size list with a default (withSize); nulls refused. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    private NonNullList(List<E> list, E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    public static <E> NonNullList<E> create() {
        return new NonNullList<>(new ArrayList<>(), null);
    }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        // A negative size fails here with IllegalArgumentException from Collections.nCopies, where
        // the game's NonNullList, which fills a new array of that size, fails with
        // NegativeArraySizeException.
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, Objects.requireNonNull(defaultValue))), defaultValue);
    }

    @Override
    public E get(int index) { return list.get(index); }

    @Override
    public E set(int index, E value) { return list.set(index, Objects.requireNonNull(value)); }

    @Override
    public void add(int index, E value) {
        if (defaultValue != null) {
            throw new UnsupportedOperationException("fixed-size list");
        }
        list.add(index, Objects.requireNonNull(value));
    }

    @Override
    public E remove(int index) {
        if (defaultValue != null) {
            throw new UnsupportedOperationException("fixed-size list");
        }
        return list.remove(index);
    }

    @Override
    public int size() { return list.size(); }

    @Override
    public void clear() {
        if (defaultValue == null) {
            list.clear();
        } else {
            Collections.fill(list, defaultValue);
        }
    }
}
