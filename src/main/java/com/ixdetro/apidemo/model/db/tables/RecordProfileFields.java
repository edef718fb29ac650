/*
 * Room row for table RecordProfileFields: a name-value string pair keyed by the non-null name,
 * built only through its two-argument constructor.
 */
package com.ixdetro.apidemo.model.db.tables;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "RecordProfileFields" )
public class RecordProfileFields {

    @PrimaryKey
    @NonNull
    public String name;

    public String value;

    public RecordProfileFields(@NonNull String name, String value) {
        this.name = name;
        this.value = value;
    }
}
