package com.melvivan.utman.beans;

/**
 * The data of a reply that carries nothing but its code and message (an upload's result).
 */
public class NetResult {
}
