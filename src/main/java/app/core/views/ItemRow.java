package app.core.views;

import app.job.detail.DividerFragment;

/**
 * The line under a row of the debug screen.
 */
public class ItemRow extends DividerFragment {
}
