package SolnoFen;

/**
 * Where a download puts the pages of result rows it reads, made by the queue's page factory.
 */
public interface PageQueue
{
    void close();

    default PageFactory getPageFactory() {
        return new PageFactory();
    }
}
