/*
 * Builds the smallest engine on SqlDataEngine, one that answers every metadata, procedure and
 * table request with null. It then checks what the base class supplies by itself: defaults for
 * some property keys, a set value replacing a default, refusal of an unknown key, and refusal of
 * SQL text by both prepare and prepareBatch.
 */
package com.amazon.dsi.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.dataengine.interfaces.IMetadataSource;
import com.amazon.dsi.dataengine.utilities.MetadataSourceID;
import com.amazon.dsi.exceptions.BadPropertyKeyException;
import com.amazon.support.exceptions.ErrorException;

/**
 * Job 18: a data engine written on the extension API, as an engine author would write one.
 */
public class SqlDataEngineTest
{
    /**
     * The three abstract hooks return null, which is enough because no test here opens metadata,
     * procedures or tables.
     */
    private static class TableEngine extends SqlDataEngine
    {
        TableEngine() throws ErrorException
        {
            super();
        }

        @Override
        public IMetadataSource makeNewMetadataTable(MetadataSourceID sourceID, ArrayList<String> parameters,
            String catalog, String schema, boolean isUnicodeVariant)
        {
            return null;
        }

        @Override
        public StoredProcedure openProcedure(String catalog, String schema, String procedureName)
        {
            return null;
        }

        @Override
        public DSIExtResultSet openTable(String catalog, String schema, String tableName, TableOpenType openType)
        {
            return null;
        }
    }

    @Test
    public void enginePropertiesHaveDefaultsAndRefuseUnknownKeys() throws Exception
    {
        TableEngine engine = new TableEngine();
        assertEquals("N", engine.getProperty(0).getString());
        assertEquals("Y", engine.getProperty(3).getString());
        assertEquals(0L, engine.getProperty(4).getLong());
        // The new value replaces the default and is what the next getProperty returns.
        engine.setProperty(3, new Variant(0, "N"));
        assertEquals("N", engine.getProperty(3).getString());
        // Key 1 has no default, unlike keys 0, 3 and 4, so reading it throws rather than returning
        // an empty value.
        assertThrows(BadPropertyKeyException.class, () -> engine.getProperty(1));
    }

    @Test
    public void sqlTextIsRefused() throws Exception
    {
        TableEngine engine = new TableEngine();
        // The base class rejects SQL text both singly and as a batch, with the same exception
        // type.
        assertThrows(ErrorException.class, () -> engine.prepare("select 1"));
        assertThrows(ErrorException.class, () -> engine.prepareBatch(List.of("select 1")));
    }
}
