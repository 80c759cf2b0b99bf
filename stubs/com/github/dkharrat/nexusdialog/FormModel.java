// Stand-in for NexusDialog's form model (com.github.dkharrat.nexusdialog, not served by any
// registry): the values of a form's fields by field name. A field shows a value set here, and a
// value entered in a field is set here (an empty field holds null).
package com.github.dkharrat.nexusdialog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FormModel {

    private final Map<String, Object> values = new HashMap<>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        Object old = values.put(name, value);
        if (!Objects.equals(old, value)) {
            changes.firePropertyChange(name, old, value);
        }
    }

    /** Fields listen here to show values set by the form's code. */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }
}
