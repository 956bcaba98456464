package fr.quanenix.finances.cp.utils;

public class Pair implements Comparable {
	public String key;
	public String libelle;

	public Pair(String key, String libelle) {
		this.key = key;
		this.libelle = libelle;
	}

	public Pair() {
    }

	public String toString() {
		return libelle;
	}

	/**
	 * Equality uses key only while compareTo uses libelle, so equal pairs may not compare as 0; a
	 * null key throws here. hashCode follows the key as well.
	 */
	public boolean equals(Object o) {
		if (o instanceof Pair) {
			Pair other = (Pair) o;
			return key.equals(other.key);
		}
		return false;
	}

	public int hashCode() {
		return key.hashCode();
	}

	public int compareTo(Object o) {
		if (o instanceof Pair) {
			Pair other = (Pair) o;
			return libelle.compareTo(other.libelle);
		}
		// Any non-Pair argument sorts after this one.
		return -1;
	}
}
