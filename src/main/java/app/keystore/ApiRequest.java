package app.keystore;

/** A unit of SDK work run off the caller's thread; its result is delivered afterwards. */
public interface ApiRequest {
    TaskResult execute();
}
