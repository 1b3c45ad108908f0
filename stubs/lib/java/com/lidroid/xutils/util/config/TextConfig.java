// A small replacement for the part the xUtils library's config classes share, written from this app's callers.
package com.lidroid.xutils.util.config;

import android.content.Context;
import android.util.Base64;

import com.lidroid.xutils.annotation.XField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * What SharedPreferenceConfig and PropertiesConfig share: every value is kept as text under its
 * key, an int key is a string resource holding the key, and a bean maps field by field.
 */
public abstract class TextConfig implements IConfig {
    protected final Context context;
    protected boolean loaded;

    protected TextConfig(Context context) {
        this.context = context;
    }

    @Override
    public void open() {
        loadConfig();
    }

    @Override
    public void close() {
        loaded = false;
    }

    @Override
    public boolean isClosed() {
        return !loaded;
    }

    @Override
    public Boolean isLoadConfig() {
        return loaded;
    }

    /**
     * A new bean whose String and int fields are read under the @XField name, else the field
     * name. A missing value is the @XField default, else "": a String reads "", an int stays 0.
     */
    @Override
    public <T> T getConfig(Class<T> clazz) {
        try {
            T bean = clazz.getDeclaredConstructor().newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                XField xField = field.getAnnotation(XField.class);
                String value = getString(key(field), xField != null ? xField.defaultValue() : "");
                if (field.getType() == String.class) {
                    field.set(bean, value);
                } else if (field.getType() == int.class && !value.isEmpty()) {
                    field.setInt(bean, Integer.parseInt(value));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Writes each field's value as text; a null field removes its key.
     */
    @Override
    public void setConfig(Object bean) {
        try {
            for (Field field : bean.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(bean);
                if (value == null) {
                    remove(key(field));
                } else {
                    setString(key(field), String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String key(Field field) {
        XField xField = field.getAnnotation(XField.class);
        return xField != null && !xField.name().isEmpty() ? xField.name() : field.getName();
    }

    /**
     * The stored text, or null when the key is missing or empty.
     */
    private String text(String key) {
        String value = getString(key, null);
        return value == null || value.isEmpty() ? null : value;
    }

    private String key(int key) {
        return context.getString(key);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        String value = text(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    @Override
    public short getShort(String key, Short defaultValue) {
        String value = text(key);
        return value == null ? defaultValue : Short.parseShort(value);
    }

    @Override
    public long getLong(String key, Long defaultValue) {
        String value = text(key);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    @Override
    public float getFloat(String key, Float defaultValue) {
        String value = text(key);
        return value == null ? defaultValue : Float.parseFloat(value);
    }

    @Override
    public double getDouble(String key, Double defaultValue) {
        String value = text(key);
        return value == null ? defaultValue : Double.parseDouble(value);
    }

    @Override
    public boolean getBoolean(String key, Boolean defaultValue) {
        String value = text(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    @Override
    public byte[] getByte(String key, byte[] defaultValue) {
        String value = text(key);
        return value == null ? defaultValue : Base64.decode(value, Base64.DEFAULT);
    }

    @Override
    public void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    @Override
    public void setShort(String key, short value) {
        setString(key, String.valueOf(value));
    }

    @Override
    public void setLong(String key, long value) {
        setString(key, String.valueOf(value));
    }

    @Override
    public void setFloat(String key, float value) {
        setString(key, String.valueOf(value));
    }

    @Override
    public void setDouble(String key, double value) {
        setString(key, String.valueOf(value));
    }

    @Override
    public void setBoolean(String key, Boolean value) {
        setString(key, String.valueOf(value));
    }

    @Override
    public void setByte(String key, byte[] value) {
        setString(key, Base64.encodeToString(value, Base64.DEFAULT));
    }

    @Override
    public void remove(String... keyList) {
        for (String key : keyList) {
            remove(key);
        }
    }

    @Override
    public int getInt(int key, int defaultValue) {
        return getInt(key(key), defaultValue);
    }

    @Override
    public short getShort(int key, Short defaultValue) {
        return getShort(key(key), defaultValue);
    }

    @Override
    public long getLong(int key, Long defaultValue) {
        return getLong(key(key), defaultValue);
    }

    @Override
    public float getFloat(int key, Float defaultValue) {
        return getFloat(key(key), defaultValue);
    }

    @Override
    public double getDouble(int key, Double defaultValue) {
        return getDouble(key(key), defaultValue);
    }

    @Override
    public boolean getBoolean(int key, Boolean defaultValue) {
        return getBoolean(key(key), defaultValue);
    }

    @Override
    public byte[] getByte(int key, byte[] defaultValue) {
        return getByte(key(key), defaultValue);
    }

    @Override
    public String getString(int key, String defaultValue) {
        return getString(key(key), defaultValue);
    }

    @Override
    public void setInt(int key, int value) {
        setInt(key(key), value);
    }

    @Override
    public void setShort(int key, short value) {
        setShort(key(key), value);
    }

    @Override
    public void setLong(int key, long value) {
        setLong(key(key), value);
    }

    @Override
    public void setFloat(int key, float value) {
        setFloat(key(key), value);
    }

    @Override
    public void setDouble(int key, double value) {
        setDouble(key(key), value);
    }

    @Override
    public void setBoolean(int key, Boolean value) {
        setBoolean(key(key), value);
    }

    @Override
    public void setByte(int key, byte[] value) {
        setByte(key(key), value);
    }

    @Override
    public void setString(int key, String value) {
        setString(key(key), value);
    }
}
