package app.model2;

/**
 * Advanced options of recuperation sessions, passed between the plan generator screens as JSON.
 * The recuperation options screen offers no settings yet, so there are none.
 */
public class RecuperationOptions {
}
