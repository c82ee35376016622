package com.dravera.visu.graph.visitors;

import com.dravera.visu.graph.model.IDomainNode;
import com.dravera.visu.graph.model.ITypeNode;
import com.dravera.visu.graph.model.IVariableNode;

/**
 * Visitor interface used to communicate traversal information to visitors. This interface contains
 * dummy methods for each pre/post action during the visit. Clients can use the visitors methods to
 * collect information as the visitor is executed on the graph.
 */
public interface NodeVisitor {
  /**
   * Visitor method invoked on graph's root node
   *
   * @param node graph's root node
   */
  void visitDomainRoot(IDomainNode node);

  /**
   * Visitor method invoked on domain's group node
   *
   * @param node domain's group node
   */
  void visitDomainGroup(IDomainNode node);

  /**
   * Visitor method invoked on domain's leaf node
   *
   * @param node domain's leaf node
   */
  void visitDomainLeaf(IDomainNode node);

  /**
   * Visitor method invoked on domain's field node
   *
   * @param node domain's field node
   */
  void visitDomainField(IDomainNode node);

  /**
   * Visitor method invoked on domain's method node
   *
   * @param node domain's method node
   */
  void visitDomainMethod(IDomainNode node);

  /**
   * Visitor method invoked on domain's class node
   *
   * @param node domain's class node
   */
  void visitDomainClass(IDomainNode node);

  /**
   * Visitor method invoked on domain's package node
   *
   * @param node domain's package node
   */
  void visitDomainPackage(IDomainNode node);

  /**
   * Visitor method invoked on domain's module node
   *
   * @param node domain's module node
   */
  void visitDomainModule(IDomainNode node);

  /**
   * Visitor method invoked on domain's block node
   *
   * @param node domain's block node
   */
  void visitDomainBlock(IDomainNode node);

  /**
   * Visitor method invoked on domain's expression node
   *
   * @param node domain's expression node
   */
  void visitDomainExpression(IDomainNode node);

  /**
   * Visitor method invoked on domain's statement node
   *
   * @param node domain's statement node
   */
  void visitDomainStatement(IDomainNode node);

  /**
   * Visitor method invoked on domain's reference node
   *
   * @param node domain's reference node
   */
  void visitDomainReference(IDomainNode node);

  /**
   * Visitor method invoked on domain's literal node
   *
   * @param node domain's literal node
   */
  void visitDomainLiteral(IDomainNode node);

  /**
   * Visitor method invoked on domain's other node
   *
   * @param node domain's other node
   */
  void visitDomainOther(IDomainNode node);

  /**
   * Visitor method invoked on pre-order traversal of a variable node
   *
   * @param node variable node visited
   */
  void visitVariableEnter(IVariableNode node);

  /**
   * Visitor method invoked on post-order traversal of a variable node
   *
   * @param node variable node visited
   */
  void visitVariableLeave(IVariableNode node);

  /**
   * Visitor method invoked on pre-order traversal of a type node
   *
   * @param node type node visited
   */
  void visitTypeEnter(ITypeNode node);

  /**
   * Visitor method invoked on post-order traversal of a type node
   *
   * @param node type node visited
   */
  void visitTypeLeave(ITypeNode node);

  /**
   * Visitor method invoked on any variable node read access
   *
   * @param node variable node read
   */
  void visitVariableRead(IVariableNode node);

  /**
   * Visitor method invoked on any variable node write access
   *
   * @param node variable node written
   */
  void visitVariableWrite(IVariableNode node);
}
