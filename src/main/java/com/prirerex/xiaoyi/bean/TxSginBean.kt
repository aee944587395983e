package com.prirerex.xiaoyi.bean

class TxSginBean
