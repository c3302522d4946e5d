/*
 * Holds one bank's name and its usd, eur and rur value pairs (each with a B and an S field) as
 * Strings. A copy constructor and copy() produce a separate Bank carrying the same seven field
 * values.
 */
package by.alrarix.entity;

public class Bank
{
    private String name;

    private String usdB;
    private String usdS;

    private String eurB;
    private String eurS;

    private String rurB;
    private String rurS;

    public Bank() {}

    /**
     * Reads every field through the getters. Because Strings are immutable, the copy shares no
     * mutable state with source.
     */
    public Bank(Bank source) {
        this.name = source.getName();

        this.usdB = source.getUsdB();
        this.usdS = source.getUsdS();

        this.eurB = source.getEurB();
        this.eurS = source.getEurS();

        this.rurB = source.getRurB();
        this.rurS = source.getRurS();
    }

    /**
     * Each S argument comes before its B argument, the reverse of the field order, so callers must
     * pass usdS before usdB, and so on.
     */
    public Bank(String name, String usdS, String usdB, String eurS, String eurB, String rurS, String rurB) {
        this.name = name;

        this.usdS = usdS;
        this.usdB = usdB;

        this.eurS = eurS;
        this.eurB = eurB;

        this.rurS = rurS;
        this.rurB = rurB;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsdS() {
        return usdS;
    }

    public void setUsdS(String usdS) {
        this.usdS = usdS;
    }

    public String getUsdB() {
        return usdB;
    }

    public void setUsdB(String usdB) {
        this.usdB = usdB;
    }

    public String getEurS() {
        return eurS;
    }

    public void setEurS(String eurS) {
        this.eurS = eurS;
    }

    public String getEurB() {
        return eurB;
    }

    public void setEurB(String eurB) {
        this.eurB = eurB;
    }

    public String getRurS() {
        return rurS;
    }

    public void setRurS(String rurS) {
        this.rurS = rurS;
    }

    public String getRurB() {
        return rurB;
    }

    public void setRurB(String rurB) {
        this.rurB = rurB;
    }

    //create copy of this
    public Bank copy(){
        // Delegates to the copy constructor, so a new field is carried by copy() only once that
        // constructor copies it too.
        return new Bank(this);
    }

}
