/*
 * Holds regular expression sources: the first two match runs of one or more characters, the last
 * two match one character.
 */
package org.fenmelin.data

/**
 * Common regular expression patterns
 */
enum class Regex(val string: String) {
    SPECIALS_AND_DIGITS("""[^a-zA-Z]+"""),
    SPECIALS("""[^a-zA-Z0-9]+"""),
    ALPHABETS("""[a-zA-Z]"""),
    DIGITS("""[0-9]""")
}
