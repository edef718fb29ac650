/*
 * Value object whose constructor sets an id, title, price, text, pur_key and kupil. Only kupil can
 * be changed afterwards, through setKupil.
 */
package com.ixdetro.transurfingfree.model.data;

public class TaroKoloda {
    public TaroKoloda(int id, String title, String price, String text, String pur_key, int kupil){
        this.id=id; this.title=title;this.price=price;this.text=text;this.pur_key=pur_key;this.kupil=kupil;
    }

    public int getKupil() {
        return kupil;
    }

    /**
     * These fields are package-private, so other classes in this package can read or write them
     * directly, bypassing the getters.
     */
    int id, kupil;
    String title;
    String price;
    String text;
    String pur_key;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getText() {
        return text;
    }

    public String getPur_key() {
        return pur_key;
    }

    public int getId() {
        return id;
    }

    public void setKupil(int kupil) {
        this.kupil = kupil;
    }
}
