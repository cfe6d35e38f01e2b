// Stand-in for Realm's RealmQuery: equality conditions on fields read by reflection, run over the
// store's objects of exactly the queried class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    final RealmStore store;
    private final Class<E> type;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> type) {
        this.store = store;
        this.type = type;
    }

    /**
     * Only String equality exists here, while Realm's RealmQuery also has equalTo for other types
     * and many more conditions.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(RealmStore.field(type, fieldName));
        values.add(value);
        return this;
    }

    public E findFirst() {
        List<E> list = run(null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(this, fieldName, sortOrder);
    }

    List<E> run(String sortField, Sort sortOrder) {
        List<E> list = new ArrayList<>();
        for (RealmObject object : store.objects) {
            if (object.getClass() == type && matches(object)) {
                list.add(type.cast(object));
            }
        }
        if (sortField != null) {
            final Field field = RealmStore.field(type, sortField);
            final int sign = sortOrder == Sort.DESCENDING ? -1 : 1;
            Collections.sort(list, new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E a, E b) {
                    Comparable<Object> x = (Comparable<Object>) RealmStore.read(field, a);
                    Object y = RealmStore.read(field, b);
                    if (x == null || y == null) {
                        return sign * ((x == null ? 0 : 1) - (y == null ? 0 : 1));
                    }
                    return sign * x.compareTo(y);
                }
            });
        }
        return list;
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            Object value = RealmStore.read(fields.get(i), object);
            Object wanted = values.get(i);
            if (value == null ? wanted != null : !value.equals(wanted)) {
                return false;
            }
        }
        return true;
    }
}
