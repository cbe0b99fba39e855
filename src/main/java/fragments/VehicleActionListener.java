package fragments;

/**
 * The screen hosting a vehicle form: told when the form is done with.
 */
public interface VehicleActionListener extends NavigationListener {
}
