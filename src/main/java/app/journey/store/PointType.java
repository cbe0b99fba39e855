/*
 * Lists four point kinds, each carrying an int equal to its declaration position.
 */
package app.journey.store;

public enum PointType {

    __step_start__(0),
    __step_stop__(1),
    __step_end__(2),
    __route__(3)

    ;

    private final int value;

    PointType(int value) {
        this.value = value;
    }

}
