package com.belvalin.ogmall.api.util;

/**
 * 标识接口，确认一个算法类可用于生成密钥。每个实现能够生成密钥的算法类，必须同时具备以下常量：
 * <ul>
 * <li>{@code static final String KEY_ALGORITHM}: 用于生成密钥的算法。</li>
 * <li>{@code static final int KEY_SIZE}: 密钥长度大小。</li>
 * <li>{@code static final String PROVIDER}: 用于生成密钥的提供者。无则设置为{@code null}或省略此常量。</li>
 * </ul>
 * 
 */
public interface IKeyGeneratableAlgorithmHelper
{
}
