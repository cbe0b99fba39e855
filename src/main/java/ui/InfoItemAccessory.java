/*
 * Constants an info row reads to pick its trailing accessory; their order fixes their ordinal
 * values.
 */
package ui;

/**
 * What an info row shows at its end, and whether it can be tapped: nothing (not tappable),
 * nothing (tappable), a button (the title centred alone), a disclosure arrow, or a pen.
 */
public enum InfoItemAccessory {
    _none_, _clickable_, _button_, _arrow_, _pen_
}
