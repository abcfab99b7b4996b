/*
 * Empty placeholder class with no members in this package.
 */
package fragment.contact;

public class ContactsView {
}
