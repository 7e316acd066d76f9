/*
 * Mutable holder of four string fields: name, email, phone and address, all starting null.
 */
package app.model2;

public class ContactInfo {
    public String name;
    public String email;
    public String phone;
    public String address;
}
