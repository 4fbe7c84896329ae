package io.unico.sdk.capture;

/** A score and the time (epoch millis) it was read. */
public final class TimedValue {
    private final Double value;
    private final Long time;

    public TimedValue(Double value, Long time) {
        this.value = value;
        this.time = time;
    }

    public Double getValue() {
        return value;
    }

    public Long getTime() {
        return time;
    }
}
