package ej.duik;

/**
 * Stand-in for the front panel framework's interface, which the simulator's front panel calls to
 * get the token shown in its title.
 */
public interface FrontPanelTitleProvider {

	String provideFrontPanelTitleToken();
}
