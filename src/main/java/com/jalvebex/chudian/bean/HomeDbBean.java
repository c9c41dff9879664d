/*
 * A row holder with a nullable Long id and one string of saved home page data, readable and
 * writable both through its public fields and through its getter and setter pairs.
 */
package com.jalvebex.chudian.bean;

/**
 * greenDAO entity: the home page's last server reply (JSON), kept in one row.
 */
public class HomeDbBean {
    public Long id;
    public String homeData;

    public HomeDbBean(Long id, String homeData) {
        this.id = id;
        this.homeData = homeData;
    }

    public HomeDbBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHomeData() {
        return this.homeData;
    }

    public void setHomeData(String homeData) {
        this.homeData = homeData;
    }
}
