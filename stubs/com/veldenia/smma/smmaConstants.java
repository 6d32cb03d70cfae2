/* Stand-in for the SWIG constants interface of the native smma engine: no constant is read. */
package com.veldenia.smma;

public interface smmaConstants {
}
