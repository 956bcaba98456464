/*
 * Holds a boolean that can be changed after creation. Its hash code has Boolean's values, and it
 * compares equal both to a Boolean and to another holder with the same value.
 */
package fr.quanenix.finances.cp.utils.mutable;

import java.io.Serializable;

public class MutableBoolean implements Serializable {
	private static final long serialVersionUID = 3904682695270414643L;
	private boolean value = false;

	public MutableBoolean() {
	}

	/**
	 * A null Boolean throws NullPointerException on unboxing.
	 */
	public MutableBoolean(Boolean value) {
		this.value = value;
	}

	/**
	 * Only "true", in any letter case, gives true; null or any other text leaves the value false.
	 */
	public MutableBoolean(String value) {
		if(value!=null)
			this.value = value.equalsIgnoreCase("true");
	}

	public MutableBoolean(boolean value) {
		this.value = value;
	}

	public boolean booleanValue() {
		return value;
	}

	public boolean equals(Object o) {
		if(o==null)
			return false;
		if(o instanceof Boolean)
			return ((Boolean)o).booleanValue()==value;
		if(o instanceof MutableBoolean)
			return ((MutableBoolean)o).booleanValue()==value;
		return false;
	}

	/**
	 * Reads a system property, not this holder's value; an unset property gives false.
	 */
	public boolean getBoolean(String name) {
		String propVal = System.getProperty(name);
		if(propVal==null)
			return false;
		return propVal.equalsIgnoreCase("true");
	}

	public int hashCode() {
		return value ? 1231 : 1237;
	}

	public void setValue(boolean newValue) {
		value = newValue;
	}

	public String toString() {
		return value ? "true" : "false";
	}

	public static MutableBoolean valueOf(String s) {
		return new MutableBoolean(s);
	}
}
