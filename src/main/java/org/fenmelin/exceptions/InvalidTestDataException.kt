/*
 * Declares an exception type that carries only a message string.
 */
package org.fenmelin.exceptions

class InvalidTestDataException(message: String): Exception(message)
