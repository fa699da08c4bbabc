/*
 * Plain data holder: a result name, three ingredient and count pairs, and a chance value.
 */
package unnamed;

/**
 * 合成配方，来自/Mixture.bin：产物名称、三种材料及数量、成功率
 */
public final class Recipe {

    public String result;

    public short ingredientA;

    public short countA;

    public short ingredientB;

    public short countB;

    public short ingredientC;

    public short countC;

    public short chance;
}
