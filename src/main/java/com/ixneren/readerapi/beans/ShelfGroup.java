package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of shelf books (the books point at it by ShelfItemBook.getGroupId()). A group has
 * no cover of its own: its picture is composed from its books' covers.
 */
@DatabaseTable(tableName = "t_shelf_groups")
public class ShelfGroup implements ShelfItem {

    /**
     * id = true: the caller assigns the id and the database does not generate it, so it must be
     * unique before create.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int sort;

    /**
     * Not a database field. After loading from t_shelf_groups the list is empty until books are
     * added back by their group id.
     */
    private final List<ShelfItemBook> data = new ArrayList<ShelfItemBook>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getCover() {
        return null;
    }

    /** The group's place on the shelf. */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public List<ShelfItemBook> getData() {
        return data;
    }

    public void addData(ShelfItemBook book) {
        data.add(book);
    }

    public void addData(ShelfItemBook book, int index) {
        // index must be 0..size, else IndexOutOfBoundsException.
        data.add(index, book);
    }

    public void removeBook(ShelfItemBook book) {
        // Removes by equals. Does nothing when the book is absent.
        data.remove(book);
    }

    public boolean isEmptyGroup() {
        return data.isEmpty();
    }

    /** The number of new chapters of all its books. */
    public int getUpdateNum() {
        int n = 0;
        for (ShelfItemBook book : data) {
            // Books with 2 and 3 new chapters give 5. An empty group gives 0.
            n += book.getNewChapterCount();
        }
        return n;
    }
}
