package com.galtenor.appmanager.util;

import android.content.Context;

import java.util.Set;

/**
 * No method has a default body, so every implementation must provide all of them, and adding a
 * method breaks each existing implementer. Nothing here fixes how values are stored or whether
 * returned sets may be modified.
 */
public interface ConfigStore {
    Set<String> getPackageSetA();

    Set<String> getPackageSetB();

    int getCounterC();

    int getCounterD();

    int getCounterE();

    int getCounterF();

    /**
     * Deprecated methods still have to be implemented; only calls to them draw compiler warnings.
     */
    @Deprecated
    int getLegacyCounterG();

    int getCounterH();

    int getCounterI();

    int getLegacyCounterJ();

    int getLegacyCounterK();

    int getCounterL();

    /**
     * The pair, triple and name lookups recur with suffixes B to R. Each suffix is a separate
     * method with its own contract, so implementers must not merge them.
     */
    int getValueByIntPair(int first, int second);

    int getValueByIntTriple(int first, int second, int third);

    int getValueByName(String name);

    int getValueByNameDefault(String name, int defaultValue);

    long getTimestamp();

    void setIntFlag(int value);

    void setQuadValue(int first, int second, int third, int fourth);

    /**
     * The Context-taking methods declare no order of calls; any required sequence is up to the
     * implementation.
     */
    void initWithContext(Context context);

    void initWithContextFlag(Context context, boolean flag);

    void setNamedTriple(String name, int first, int second);

    void setBooleanFlag(boolean flag);

    int getValueByIntPairB(int first, int second);

    int getValueByIntTripleB(int first, int second, int third);

    int getValueByNameB(String name);

    void setIntFlagB(int value);

    void setQuadValueB(int first, int second, int third, int fourth);

    void clearWithContext(Context context);

    void setNamedValue(String name, int value);

    void setNamedTripleB(String name, int first, int second);

    boolean isFlagEnabled();

    @Deprecated
    int getLegacyValueC(int value);

    int getValueByIntPairC(int first, int second);

    int getValueByIntTripleC(int first, int second, int third);

    int getValueByNameC(String name);

    void setQuadValueC(int first, int second, int third, int fourth);

    void resetWithContext(Context context);

    void setNamedValueC(String name, int value);

    void setNamedTripleC(String name, int first, int second);

    boolean isFlagEnabledC();

    int getCounterD2();

    @Deprecated
    int getLegacyValueD(int value);

    int getValueByIntPairD(int first, int second);

    int getValueByIntTripleD(int first, int second, int third);

    int getValueByNameD(String name);

    void setQuadValueD(int first, int second, int third, int fourth);

    void releaseWithContext(Context context);

    void setNamedValueD(String name, int value);

    int getCounterE2();

    @Deprecated
    int getLegacyValueE(int value);

    int getValueByIntPairE(int first, int second);

    int getNamedValueE(String name, int value);

    void setTripleValueE(int first, int second, int third);

    void closeWithContext(Context context);

    int getCounterF2();

    int getValueByIntPairF(int first, int second);

    int getNamedValueF(String name, int value);

    void setIntFlagF(int value);

    void setTripleValueF(int first, int second, int third);

    void loadWithContext(Context context);

    int getCounterG();

    int getValueByIntPairG(int first, int second);

    void setIntFlagG(int value);

    void setTripleValueG(int first, int second, int third);

    void saveWithContext(Context context);

    int getCounterH2();

    @Deprecated
    int getLegacyValueH(int value);

    int getValueByIntPairH(int first, int second);

    void setTripleValueH(int first, int second, int third);

    void attachWithContext(Context context);

    int getCounterI2();

    int getValueByIntPairI(int first, int second);

    void setIntFlagI(int value);

    void setTripleValueI(int first, int second, int third);

    @Deprecated
    int getLegacyCounterJ2();

    int getValueByIntPairJ(int first, int second);

    void setIntFlagJ(int value);

    @Deprecated
    int getLegacyCounterK2();

    int getValueByIntK(int value);

    int getValueByIntPairK(int first, int second);

    int getCounterL2();

    int getValueByIntL(int value);

    int getValueByIntPairL(int first, int second);

    int getCounterM();

    int getValueByIntPairM(int first, int second);

    Set<String> getPackageSetM(int value);

    int getCounterN();

    int getValueByIntPairN(int first, int second);

    Set<String> getPackageSetN(int value);

    @Deprecated
    int getLegacyCounterO();

    int getValueByIntPairO(int first, int second);

    int getCounterP();

    int getValueByIntPairP(int first, int second);

    int getCounterQ();

    int getValueByIntPairQ(int first, int second);

    int getCounterR();

    int getValueByIntPairR(int first, int second);

    int getCounterS();

    void setPairValueS(int first, int second);

    int getCounterT();

    Set<String> getPackageSetU();

    int getCounterV();

    int getCounterW();

    int getCounterX();

    Set<String> getPackageSetY();

    Set<String> getPackageSetZ();
}
