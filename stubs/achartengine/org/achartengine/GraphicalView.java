// Stand-in for the achartengine library's chart view, which no registry here serves.
// ParentsProgress only declares a field of this type, so it has no members.
package org.achartengine;

/**
 * achartengine's GraphicalView extends View, but this stub has no superclass and no members.
 */
public class GraphicalView {
}
