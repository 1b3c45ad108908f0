/*
 * Declares a key-value configuration store. open, close and isClosed form its lifecycle, getConfig
 * and setConfig move a whole bean in or out, and loadConfig with isLoadConfig covers loading. Each
 * value type has a getter and setter in two key forms, an int key and a String key, and every
 * getter takes a fallback of the same type as its second argument.
 */
package com.lidroid.xutils.util.config;

public interface IConfig {
	
	public void open();

	public void close();

	public boolean isClosed();

	/**
	 * Generic over the requested class, so the caller gets a typed bean back without a cast.
	 */
	public <T> T getConfig(Class<T> clazz);

	public void setConfig(Object bean);

	/**
	 * Returns a boxed Boolean, unlike isClosed, which returns a primitive.
	 */
	public Boolean isLoadConfig();

	public void loadConfig();

	public int getInt(int key, int defaultValue);

	public int getInt(String key, int defaultValue);

	public void setInt(String key, int value);

	public void setInt(int key, int value);

	public short getShort(int key, Short defaultValue);
	
	public short getShort(String key, Short defaultValue);

	public void setShort(String key, short value);

	public void setShort(int key, short value);

	public long getLong(int key, Long defaultValue);
	
	public long getLong(String key, Long defaultValue);

	public void setLong(String key, long value);

	public void setLong(int key, long value);

	public float getFloat(int key, Float defaultValue);

	public float getFloat(String key, Float defaultValue);

	public void setFloat(String key, float value);

	public void setFloat(int key, float value);

	public double getDouble(int key, Double defaultValue);
	
	public double getDouble(String key, Double defaultValue);

	public void setDouble(String key, double value);

	public void setDouble(int key, double value);

	public boolean getBoolean(int key, Boolean defaultValue);

	public boolean getBoolean(String key, Boolean defaultValue);

	public void setBoolean(String key, Boolean value);

	public void setBoolean(int key, Boolean value);

	/**
	 * Works on whole byte arrays, in both the getter and the setter.
	 */
	public byte[] getByte(int key, byte[] defaultValue);

	public byte[] getByte(String key, byte[] defaultValue);

	public void setByte(String key, byte[] value);

	public void setByte(int key, byte[] value);

	public String getString(int key, String defaultValue);

	public String getString(String key, String defaultValue);

	public void setString(String key, String value);

	public void setString(int key, String value);

	/**
	 * Takes any number of keys in one call. A call with exactly one String argument resolves to
	 * the single-key overload below, because Java prefers a non-varargs match.
	 */
	public void remove(String... keyList);

	public void remove(String key);

	public void clear();
}
