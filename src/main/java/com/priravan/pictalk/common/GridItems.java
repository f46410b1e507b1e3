package com.priravan.pictalk.common;

/**
 * 그리드 화면의 아이템을 표현하는 객체
 */
public class GridItems {

    public int id;

    public String title;

    /**
     * id and title are stored as given, without checks.
     */
    public GridItems(int id, String title) {
        this.id = id;
        this.title = title;
    }

}
