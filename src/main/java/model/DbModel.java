/*
 * Base entity holding an integer id; it is Serializable, so it and its subclasses can be put into
 * an Intent or Bundle as extras.
 */
package model;

import java.io.Serializable;

/**
 * 数据库实体基类: 自增主键 id
 */
public class DbModel implements Serializable {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
