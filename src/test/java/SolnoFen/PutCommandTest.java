/*
 * Checks how PutCommand reads a PUT statement's source path, stage and options, whether given
 * directly or through Statement.fromSql. It also checks how buildPutCommand writes the per-file
 * PUT for one file name.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** PUT options (PARALLEL, AUTO_COMPRESS, SOURCE_COMPRESSION, OVERWRITE) and the per-file PUT. */
class PutCommandTest {

    @Test
    void defaultsAndPerFilePut() throws Exception {
        PutCommand put = new PutCommand(null, "PUT file:///tmp/data/*.csv st");
        assertEquals("/tmp/data/*.csv", put.getSourcePath());
        assertEquals(4, put.getParallelism());
        assertTrue(put.isAutoCompress());
        assertFalse(put.isOverwrite());
        assertEquals("AUTO_DETECT", put.getSourceCompression());
        // With auto-compress on, the file name gains .gz and no AUTO_COMPRESS option is written.
        // The bare stage gains an @, SOURCE_COMPRESSION is written even at its default, and the
        // text ends in a space.
        assertEquals("PUT 'file://a.csv.gz' @st SOURCE_COMPRESSION = AUTO_DETECT ", put.buildPutCommand("a.csv"));
    }

    @Test
    void optionsAreRead() throws Exception {
        PutCommand put = (PutCommand) Statement.fromSql("put 'file:///tmp/my file.csv' '@~/in' PARALLEL = 8 AUTO_COMPRESS=FALSE "
                + "SOURCE_COMPRESSION=GZIP OVERWRITE=TRUE;").getExpression();
        assertEquals("/tmp/my file.csv", put.getSourcePath());
        assertEquals("@~/in", put.getName());
        assertEquals(8, put.getParallelism());
        // AUTO_COMPRESS and OVERWRITE are written back but PARALLEL is not, and with auto-compress
        // off the name gets no .gz.
        assertEquals("PUT 'file://b.csv' @~/in AUTO_COMPRESS = FALSE SOURCE_COMPRESSION = GZIP OVERWRITE = TRUE ", put.buildPutCommand("b.csv"));
        // A PARALLEL value that is not a number falls back to the default 4 instead of failing.
        assertEquals(4, new PutCommand(null, "PUT file:///x @s PARALLEL=many").getParallelism());
    }

    @Test
    void putWithoutStageIsRejected() {
        SnowflakeSQLException e = assertThrows(SnowflakeSQLException.class, () -> new PutCommand(null, "PUT file:///tmp/x.csv "));
        assertEquals("Unexpected PUT statement.", e.getMessage());
    }
}
