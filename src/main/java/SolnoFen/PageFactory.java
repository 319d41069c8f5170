package SolnoFen;

/**
 * Makes the pages a download fills: a page starts at row start and holds up to size rows.
 */
public class PageFactory
{
    public ResultGrid createPage(int start, int size) {
        return new ResultGrid(0, size);
    }
}
