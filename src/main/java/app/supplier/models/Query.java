/*
 * Holds a query's id, type and status, plus queryCount and queryTotal; only the six-argument
 * constructor sets these two, so the four-argument form leaves both at 0.
 */
package app.supplier.models;

/**
 * Provides a Query object blueprint
 * */
public class Query {

    public String queryId;
    public int queryType;
    public int queryStatus;
    public int queryCount;
    public int queryTotal;

    public Query(String queryId, int queryCount, int queryType, int queryStatus) {
        this.queryId = queryId;
        this.queryType = queryType;
        this.queryStatus = queryStatus;
    }

    public Query (String queryId, int count, int queryType, int queryStatus, int queryCount, int queryTotal) {
        this.queryId = queryId;
        this.queryType = queryType;
        this.queryStatus = queryStatus;
        this.queryCount = queryCount;
        this.queryTotal = queryTotal;
    }
}
