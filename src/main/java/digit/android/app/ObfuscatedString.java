package digit.android.app;

public class ObfuscatedString {
    /**
     * Only ever grows; because String is immutable, each appending call assigns a fresh String one
     * character longer than the last.
     */
    private String value;

    /**
     * Every chain starts from the empty string, so getVal on a fresh instance returns an empty
     * string rather than null.
     */
    public ObfuscatedString() {
        // Initialize the string
        value = "";
    }

    /**
     * Does not clear the value, so it can be called mid-chain: after a() then b() it returns ab,
     * and after a further c() it returns abc.
     */
    public String getVal() {
        return value;
    }

    // Numbers
    public ObfuscatedString _0() {
        // Digit methods carry a leading underscore because a Java identifier cannot begin with a
        // digit; each appends its own digit, so _4()._2() yields 42.
        value = value + "0";
        // Returning this rather than a copy is what lets calls chain, and every call in one chain
        // edits the same object.
        return this;
    }

    public ObfuscatedString _1() {
        value = value + "1";
        return this;
    }

    public ObfuscatedString _2() {
        value = value + "2";
        return this;
    }

    public ObfuscatedString _3() {
        value = value + "3";
        return this;
    }

    public ObfuscatedString _4() {
        value = value + "4";
        return this;
    }

    public ObfuscatedString _5() {
        value = value + "5";
        return this;
    }

    public ObfuscatedString _6() {
        value = value + "6";
        return this;
    }

    public ObfuscatedString _7() {
        value = value + "7";
        return this;
    }

    public ObfuscatedString _8() {
        value = value + "8";
        return this;
    }

    public ObfuscatedString _9() {
        value = value + "9";
        return this;
    }


    // Lowercase letters
    public ObfuscatedString a() {
        // Each lowercase letter has its own single-letter method, which appends exactly the letter
        // in its name.
        value = value + "a";
        return this;
    }

    public ObfuscatedString b() {
        value = value + "b";
        return this;
    }

    public ObfuscatedString c() {
        value = value + "c";
        return this;
    }

    public ObfuscatedString d() {
        value = value + "d";
        return this;
    }

    public ObfuscatedString e() {
        value = value + "e";
        return this;
    }

    public ObfuscatedString f() {
        value = value + "f";
        return this;
    }

    public ObfuscatedString g() {
        value = value + "g";
        return this;
    }

    public ObfuscatedString h() {
        value = value + "h";
        return this;
    }

    public ObfuscatedString i() {
        value = value + "i";
        return this;
    }

    public ObfuscatedString j() {
        value = value + "j";
        return this;
    }

    public ObfuscatedString k() {
        value = value + "k";
        return this;
    }

    public ObfuscatedString l() {
        value = value + "l";
        return this;
    }

    public ObfuscatedString m() {
        value = value + "m";
        return this;
    }

    public ObfuscatedString n() {
        value = value + "n";
        return this;
    }

    public ObfuscatedString o() {
        value = value + "o";
        return this;
    }

    public ObfuscatedString p() {
        value = value + "p";
        return this;
    }

    public ObfuscatedString q() {
        value = value + "q";
        return this;
    }

    public ObfuscatedString r() {
        value = value + "r";
        return this;
    }

    public ObfuscatedString s() {
        value = value + "s";
        return this;
    }

    public ObfuscatedString t() {
        value = value + "t";
        return this;
    }

    public ObfuscatedString u() {
        value = value + "u";
        return this;
    }

    public ObfuscatedString v() {
        value = value + "v";
        return this;
    }

    public ObfuscatedString w() {
        value = value + "w";
        return this;
    }

    public ObfuscatedString x() {
        value = value + "x";
        return this;
    }

    public ObfuscatedString y() {
        value = value + "y";
        return this;
    }

    public ObfuscatedString z() {
        value = value + "z";
        return this;
    }


    // Uppercase letters
    public ObfuscatedString A() {
        // These are separate methods from the lowercase ones because Java names are
        // case-sensitive, so a() and A() append different characters.
        value = value + "A";
        return this;
    }

    public ObfuscatedString B() {
        value = value + "B";
        return this;
    }

    public ObfuscatedString C() {
        value = value + "C";
        return this;
    }

    public ObfuscatedString D() {
        value = value + "D";
        return this;
    }

    public ObfuscatedString E() {
        value = value + "E";
        return this;
    }

    public ObfuscatedString F() {
        value = value + "F";
        return this;
    }

    public ObfuscatedString G() {
        value = value + "G";
        return this;
    }

    public ObfuscatedString H() {
        value = value + "H";
        return this;
    }

    public ObfuscatedString I() {
        value = value + "I";
        return this;
    }

    public ObfuscatedString J() {
        value = value + "J";
        return this;
    }

    public ObfuscatedString K() {
        value = value + "K";
        return this;
    }

    public ObfuscatedString L() {
        value = value + "L";
        return this;
    }

    public ObfuscatedString M() {
        value = value + "M";
        return this;
    }

    public ObfuscatedString N() {
        value = value + "N";
        return this;
    }

    public ObfuscatedString O() {
        value = value + "O";
        return this;
    }

    public ObfuscatedString P() {
        value = value + "P";
        return this;
    }

    public ObfuscatedString Q() {
        value = value + "Q";
        return this;
    }

    public ObfuscatedString R() {
        value = value + "R";
        return this;
    }

    public ObfuscatedString S() {
        value = value + "S";
        return this;
    }

    public ObfuscatedString T() {
        value = value + "T";
        return this;
    }

    public ObfuscatedString U() {
        value = value + "U";
        return this;
    }

    public ObfuscatedString V() {
        value = value + "V";
        return this;
    }

    public ObfuscatedString W() {
        value = value + "W";
        return this;
    }

    public ObfuscatedString X() {
        value = value + "X";
        return this;
    }

    public ObfuscatedString Y() {
        value = value + "Y";
        return this;
    }

    public ObfuscatedString Z() {
        value = value + "Z";
        return this;
    }

    // Punctuation

    public ObfuscatedString space() {
        // Punctuation methods are named for the character they add; space appends one blank, not a
        // tab or a newline.
        value = value + " ";
        return this;
    }

    public ObfuscatedString point() {
        // Appends a full stop, so _3().point()._5() builds 3.5.
        value = value + ".";
        return this;
    }

    public ObfuscatedString dash() {
        value = value + "-";
        return this;
    }

    public ObfuscatedString comma() {
        value = value + ",";
        return this;
    }

    public ObfuscatedString semicolon() {
        value = value + ";";
        return this;
    }

    public ObfuscatedString colon() {
        value = value + ":";
        return this;
    }

    public ObfuscatedString apostrophe() {
        value = value + "'";
        return this;
    }

    public ObfuscatedString quotation() {
        // The escaped literal is a single double-quote character, so one character is appended,
        // not a backslash and a quote.
        value = value + "\"";
        return this;
    }

    public ObfuscatedString plus() {
        value = value + "+";
        return this;
    }

    /**
     * Takes no arguments, so it overloads Object.equals rather than overriding it and leaves
     * equality checks untouched; it only appends an equals sign.
     */
    public ObfuscatedString equals() {
        value = value + "=";
        return this;
    }

    public ObfuscatedString paren_left() {
        value = value + "(";
        return this;
    }

    public ObfuscatedString paren_right() {
        value = value + ")";
        return this;
    }

    public ObfuscatedString asterisk() {
        value = value + "*";
        return this;
    }

    public ObfuscatedString ampersand() {
        value = value + "&";
        return this;
    }

    public ObfuscatedString caret() {
        value = value + "^";
        return this;
    }

    public ObfuscatedString percent() {
        value = value + "%";
        return this;
    }

    /**
     * A dollar sign is a legal Java identifier, so this method is named by the very character it
     * appends.
     */
    public ObfuscatedString $() {
        value = value + "$";
        return this;
    }

    public ObfuscatedString pound() {
        // Appends the number sign, not a currency symbol.
        value = value + "#";
        return this;
    }

    public ObfuscatedString at() {
        value = value + "@";
        return this;
    }

    public ObfuscatedString exclamation() {
        value = value + "!";
        return this;
    }

    public ObfuscatedString question_mark() {
        value = value + "?";
        return this;
    }

    public ObfuscatedString back_slash() {
        // The escaped literal holds one backslash, so exactly one character is appended.
        value = value + "\\";
        return this;
    }

    public ObfuscatedString forward_slash() {
        value = value + "/";
        return this;
    }

    public ObfuscatedString curly_left() {
        value = value + "{";
        return this;
    }

    public ObfuscatedString curly_right() {
        value = value + "}";
        return this;
    }

    public ObfuscatedString bracket_left() {
        // Brackets, braces and parentheses each have separate left and right methods, and nothing
        // checks that they come in balanced pairs.
        value = value + "[";
        return this;
    }

    public ObfuscatedString bracket_right() {
        value = value + "]";
        return this;
    }

    public ObfuscatedString bar() {
        value = value + "|";
        return this;
    }

    public ObfuscatedString less_than() {
        value = value + "<";
        return this;
    }

    public ObfuscatedString greater_than() {
        value = value + ">";
        return this;
    }

    public ObfuscatedString underscore() {
        // Appends a literal underscore; it has nothing to do with the underscore prefix on the
        // digit method names.
        value = value + "_";
        return this;
    }
}
