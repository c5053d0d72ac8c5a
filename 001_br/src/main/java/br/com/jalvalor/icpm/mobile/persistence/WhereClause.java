/*
 * Turns one column and one comparison into a Condition on the owning SelectStatement. Each method
 * appends a Condition built from the bound column, an operator code from Condition and the value,
 * then returns the statement so that further where calls can chain. The long, double and boolean
 * overloads box primitives before storing them; the Object overloads keep the value as given.
 */
package br.com.jalvalor.icpm.mobile.persistence;

public class WhereClause {

    private final SelectStatement statement;
    private final ColumnIdentity columnName;

    /**
     * The constructor has package access, so clauses are obtained through SelectStatement.where.
     */
    WhereClause(SelectStatement conditions, ColumnIdentity columnName) {

        this.statement = conditions;
        this.columnName = columnName;
    }

    public SelectStatement eq(Object value) {

        return statement.add(new Condition(columnName, Condition.EQ, value));
    }

    public SelectStatement neq(Object value) {

        return statement.add(new Condition(columnName, Condition.NEQ, value));
    }

    public SelectStatement lt(Object value) {

        return statement.add(new Condition(columnName, Condition.LT, value));
    }

    public SelectStatement lte(Object value) {

        return statement.add(new Condition(columnName, Condition.LTE, value));
    }

    public SelectStatement gt(Object value) {

        return statement.add(new Condition(columnName, Condition.GT, value));
    }

    public SelectStatement gte(Object value) {

        return statement.add(new Condition(columnName, Condition.GTE, value));
    }

    /**
     * An int argument such as eq(5) picks this overload by widening, so the condition holds Long
     * 5, not an Integer.
     */
    public SelectStatement eq(long value) {

        return statement.add(new Condition(columnName, Condition.EQ, new Long(value)));
    }

    public SelectStatement neq(long value) {

        return statement.add(new Condition(columnName, Condition.NEQ, new Long(value)));
    }

    public SelectStatement lt(long value) {

        return statement.add(new Condition(columnName, Condition.LT, new Long(value)));
    }

    public SelectStatement lte(long value) {

        return statement.add(new Condition(columnName, Condition.LTE, new Long(value)));
    }

    public SelectStatement gt(long value) {

        return statement.add(new Condition(columnName, Condition.GT, new Long(value)));
    }

    public SelectStatement gte(long value) {

        return statement.add(new Condition(columnName, Condition.GTE, new Long(value)));
    }

    /**
     * A float argument widens to double and is stored as a Double.
     */
    public SelectStatement eq(double value) {

        return statement.add(new Condition(columnName, Condition.EQ, new Double(value)));
    }

    public SelectStatement neq(double value) {

        return statement.add(new Condition(columnName, Condition.NEQ, new Double(value)));
    }

    public SelectStatement lt(double value) {

        return statement.add(new Condition(columnName, Condition.LT, new Double(value)));
    }

    public SelectStatement lte(double value) {

        return statement.add(new Condition(columnName, Condition.LTE, new Double(value)));
    }

    public SelectStatement gt(double value) {

        return statement.add(new Condition(columnName, Condition.GT, new Double(value)));
    }

    public SelectStatement gte(double value) {

        return statement.add(new Condition(columnName, Condition.GTE, new Double(value)));
    }

    /**
     * A boolean is stored as Long 1 or 0, the same integer form used for INTEGER columns. The
     * other operators have no boolean overload, so neq(true) resolves to neq(Object) and stores a
     * Boolean.
     */
    public SelectStatement eq(boolean value) {

        return statement.add(new Condition(columnName, Condition.EQ,
                new Long(value ? 1L : 0L)));
    }

}
