// Stand-in for the unserved AutoSize (me.jessyan.autosize): the marker an activity implements to
// keep the system's own density instead of one adapted to a design size. The app names no design
// size, so nothing adapts density and the marker only records the intent.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
