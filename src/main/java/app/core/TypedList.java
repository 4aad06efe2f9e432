/*
 * A List of Object that forwards every List operation to an inner list and also inherits from
 * JsonUtil. It adds two transient slots, currentType and currentValue, which are set and read
 * through their accessors. Being transient, the two slots are left out of serialization; only the
 * inner list is written.
 */
package app.core;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class TypedList extends JsonUtil implements List<Object>, Cloneable, RandomAccess, Serializable {
    private final List<Object> list;
    protected transient Type   currentType;
    protected transient Object currentValue;

    public TypedList(){
      list = new ArrayList<Object>(10);
    }

    public TypedList(int initialCapacity){
        list = new ArrayList<Object>(initialCapacity);
    }

    /**
     * Wraps the given list without copying it, so changes through either reference show in both.
     */
    public TypedList(List<Object> list){
        this.list = list;
    }

    public boolean add(Object e) {
        return list.add(e);
    }

    public void clear() {
        list.clear();
    }

    /**
     * Shallow copy into a new ArrayList holding the same element references; currentType and
     * currentValue are not carried over.
     */
    public Object clone() {
        return new TypedList(new ArrayList(list));
    }

    public boolean contains(Object o) {
        return list.contains(o);
    }

    public boolean containsAll(Collection<?> c) {
        return list.containsAll(c);
    }

    /**
     * Equality and hash follow the inner list, so a TypedList equals any List holding the same
     * elements in the same order.
     */
    public boolean equals(Object obj) {
        return list.equals(obj);
    }

    public Object get(int index) {
        return list.get(index);
    }

    public int hashCode() {
        return list.hashCode();
    }

    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public Iterator<Object> iterator() {
        return list.iterator();
    }

    public int lastIndexOf(Object o) {
        return list.lastIndexOf(o);
    }

    public Type getCurrentType() {
        return currentType;
    }
    public Object getCurrentValue() {
        return currentValue;
    }
    public void setCurrentType(Type currentType) {
        this.currentType = currentType;
    }
    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    public boolean remove(Object o) {
        return list.remove(o);
    }

    public boolean removeAll(Collection<?> c) {
        return list.removeAll(c);
    }

    public boolean retainAll(Collection<?> c) {
        return list.retainAll(c);
    }

    public Object set(int index, Object element) {
        return list.set(index, element);
    }

    public int size() {
        return list.size();
    }

    public void add(int index, Object element) {
        list.add(index, element);
    }

    public boolean addAll(Collection<? extends Object> c) {
        return list.addAll(c);
    }

    public boolean addAll(int index, Collection<? extends Object> c) {
        return list.addAll(index, c);
    }

    public ListIterator<Object> listIterator() {
        return list.listIterator();
    }

    public ListIterator<Object> listIterator(int index) {
        return list.listIterator(index);
    }

    public Object remove(int index) {
        return list.remove(index);
    }

    /**
     * Returns a view of the inner list, not a TypedList, and edits to it write through.
     */
    public List<Object> subList(int fromIndex, int toIndex) {
        return list.subList(fromIndex, toIndex);
    }

    public Object[] toArray() {
        return list.toArray();
    }

    public <T> T[] toArray(T[] a) {
        return list.toArray(a);
    }
}
