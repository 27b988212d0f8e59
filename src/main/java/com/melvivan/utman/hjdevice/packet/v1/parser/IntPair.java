/*
 * Holds two ints compared by value; equals and hashCode agree, so pairs can serve as hash set or
 * map keys.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

public class IntPair {
    /**
     * The 0xFF defaults are always replaced, because the only constructor assigns both fields.
     */
    public int first = 0xFF, second = 0xFF;

    public IntPair(int first, int second){
        this.first = first;
        this.second = second;
    }

    public boolean matches(int a, int b){
        return first == a && second == b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntPair intPair = (IntPair) o;

        if (first != intPair.first) return false;
        return second == intPair.second;
    }

    @Override
    public int hashCode() {
        // Uses the standard 31-multiplier combination, e.g. the pair (1,2) hashes to 33.
        int result = first;
        result = 31 * result + second;
        return result;
    }
}
