/* Stand-in for the file picker library (not served by any registry): only the members this app calls. */
package droidninja.filepicker.models.sort;

/** Order of the listed documents. */
public enum SortingTypes {
    name
}
