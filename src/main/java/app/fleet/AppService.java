/*
 * Contract with a single method, implemented by services that hold account data.
 */
package app.fleet;

/**
 * An app service holding data of the signed-in account, forgotten on sign-out.
 */
public interface AppService {

    void reset();
}
