package model;

/**
 * App entry tab; adds only a sort key, kept as text.
 */
public class AppModel extends TabModel {
    public String sort;

}
