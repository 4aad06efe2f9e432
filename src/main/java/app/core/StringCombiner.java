package app.core;

public interface StringCombiner extends Invokable {

    String combine(Object a,String b,Object c);
}
