package io.unico.sdk.capture;

/** A response's value with the kind its one-letter code names (ResultParser.parse). */
public final class CodedResult {
    private final String value;
    private final Details.Code code;

    public CodedResult(String value, Details.Code code) {
        this.value = value;
        this.code = code;
    }

    public String getValue() { return value; }

    public Details.Code getCode() { return code; }

    public static final class Details {
        private Details() {
        }

        /** The four codes a response may carry. */
        public enum Code { A, B, C, D }
    }
}
