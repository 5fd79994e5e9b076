@NullMarked
package ej.util;

import org.jspecify.annotations.NullMarked;
